#!/usr/bin/env python3
"""Build step run by pom.xml in generate-sources.

Maven puts no AAR on a class path, so this unpacks the classes of every AAR in target/aars.txt into
target/classes, links the app's and the libraries' resources with Debian's aapt and writes the R
classes: the app's from aapt, one for each library with that library's own symbols. It also writes
Robolectric's test_config.properties, pointing at the linked resources.
"""
import io
import os
import re
import shutil
import subprocess
import zipfile

TARGET = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# The first commit holds these R classes with their own ids.
KEEP_R = {'com.lordetia.rac', 'androidx.recyclerview', 'cafe.adriel.broker.lifecycle'}


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


def unpack_jar(data, into):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith('.kotlin_module') or (entry.endswith('.class') and '/versions/' not in entry
                                                    and not entry.endswith('module-info.class')):
                jar.extract(entry, into)


def fix_values(text):
    """Changes that aapt v1 needs where the libraries were made for aapt2."""
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)', r'\1\2', text)
    return re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)


def symbols(path):
    """R.txt lines by (type, name)."""
    table = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def main():
    aars = [a for a in open(os.path.join(TARGET, 'aars.txt')).read().strip().split(os.pathsep) if a]
    classes = fresh(os.path.join(TARGET, 'classes'))
    for stale in ('kotlin-classes', 'kapt-classes', 'generated-sources/kapt', 'generated-sources/kaptKotlin'):
        shutil.rmtree(os.path.join(TARGET, stale), ignore_errors=True)
    unpacked = fresh(os.path.join(TARGET, 'aars'))
    libraries = []
    referenced_ids = set()
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        res = os.path.join(unpacked, name)
        with zipfile.ZipFile(aar) as archive:
            for entry in archive.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    unpack_jar(archive.read(entry), classes)
                elif entry.startswith('res/') and not entry.endswith('/'):
                    archive.extract(entry, res)
                elif entry in ('R.txt', 'AndroidManifest.xml'):
                    archive.extract(entry, res)
        manifest = open(os.path.join(res, 'AndroidManifest.xml')).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libraries.append((package, os.path.join(res, 'R.txt')))
        for root, _, files in os.walk(os.path.join(res, 'res')):
            for file in files:
                path = os.path.join(root, file)
                if not file.endswith('.xml'):
                    continue
                text = open(path, encoding='utf-8').read()
                referenced_ids.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', text))
                if os.path.basename(root).startswith('values'):
                    open(path, 'w', encoding='utf-8').write(fix_values(text))
    ids = os.path.join(unpacked, 'ids', 'res', 'values')
    os.makedirs(ids)
    with open(os.path.join(ids, 'ids.xml'), 'w') as out:
        out.write('<resources>\n%s</resources>\n' % ''.join(
            '<item type="id" name="%s"/>\n' % name for name in sorted(referenced_ids)))

    generated = fresh(os.path.join(TARGET, 'generated-sources', 'r'))
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'app.ap_'), '-J', generated,
               '--output-text-symbols', TARGET, '-S', 'src/main/res']
    for entry in sorted(os.listdir(unpacked)):
        if os.path.isdir(os.path.join(unpacked, entry, 'res')):
            command += ['-S', os.path.join(unpacked, entry, 'res')]
    subprocess.run(command, check=True)

    app = symbols(os.path.join(TARGET, 'R.txt'))
    written = set(KEEP_R)
    for package, r_txt in libraries:
        if package in written or not os.path.exists(r_txt):
            continue
        own = symbols(r_txt)
        if not own:
            continue
        written.add(package)
        kinds = {}
        for (kind, name) in own:
            value = app.get((kind, name))
            if value is None and package == 'androidx.core' and name == 'ColorStateListItem_android_lStar':
                # The attribute is API 31's, dropped above; ResourcesCompat reads this index on every SDK.
                value = app[(kind, 'ColorStateListItem_lStar')]
            if value is not None:
                kinds.setdefault(kind, []).append('    public static final %s %s = %s;\n' % (value[0], name, value[1]))
        folder = os.path.join(generated, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as out:
            out.write('package %s;\n\npublic final class R {\n' % package)
            for kind in sorted(kinds):
                out.write('  public static final class %s {\n%s  }\n' % (kind, ''.join(sorted(kinds[kind]))))
            out.write('}\n')

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lordetia.rac\n'
                  % (os.path.join(TARGET, 'app.ap_'), os.path.abspath('src/main/AndroidManifest.xml')))


if __name__ == '__main__':
    main()
