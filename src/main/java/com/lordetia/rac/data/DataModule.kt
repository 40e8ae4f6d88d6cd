/*
 * Tells Hilt which implementation backs each data interface and builds the shared network and
 * update objects. The OkHttp client goes into a Retrofit builder, which callers finish with a base
 * URL. The update processor combines the Play update manager, persistence and remote config. The
 * activity module supplies the current activity as the Context inside activity scope.
 */
package com.lordetia.rac.data

import android.app.Activity
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.lordetia.rac.domain.RacNetService
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.RemoteConfig
import com.lordetia.rac.utils.InAppUpdatesProcessor
import com.lordetia.rac.utils.InAppUpdatesProcessorImpl
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
abstract class DataModule {
    /**
     * Anything that injects the interface gets the implementation, with the implementation's own
     * scope.
     */
    @Binds
    abstract fun racNetService(impl: RacNetServiceImpl): RacNetService

    @Binds
    abstract fun racPersistence(impl: RacPersistenceImpl): RacPersistence

    /**
     * Asking for ConfigProvider yields the singleton ConfigInitializer, the same instance whose
     * setters change its values.
     */
    @Binds
    abstract fun configProvider(impl: ConfigInitializer): ConfigProvider

    @Binds
    abstract fun remoteConfig(impl: DefaultRemoteConfig): RemoteConfig

    companion object {
        /**
         * When the system property rac.api.url is set, every request goes to that address instead
         * (scheme, host and port rewritten, read per request).
         */
        @Provides
        @Singleton
        fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // The property is read on every request, so changing it at runtime takes effect at
                // once. A value that HttpUrl cannot parse gives null, and the request then goes
                // out unchanged. Only scheme, host and port are replaced; path and query stay as
                // they were.
                val target = System.getProperty("rac.api.url")?.let(HttpUrl::parse)
                chain.proceed(
                    if (target == null) request else request.newBuilder().url(
                        request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
                    ).build()
                )
            }
            .build()

        /**
         * This is not a singleton: each injection gets a new builder, so a base URL set on one
         * builder does not reach the others.
         */
        @Provides
        fun retrofitBuilder(client: OkHttpClient): Retrofit.Builder =
            Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create())

        @Provides
        @Singleton
        fun appUpdateManager(@ApplicationContext context: Context): AppUpdateManager = AppUpdateManagerFactory.create(context)

        @Provides
        @Singleton
        fun inAppUpdatesProcessor(
            appUpdateManager: AppUpdateManager,
            racPersistence: RacPersistence,
            remoteConfig: RemoteConfig
        ): InAppUpdatesProcessor = InAppUpdatesProcessorImpl(appUpdateManager, racPersistence, remoteConfig)
    }
}

@Module
@InstallIn(ActivityComponent::class)
object ActivityModule {
    /**
     * The binding is unscoped, and each injection returns the activity that owns the component.
     */
    @Provides
    fun context(activity: Activity): Context = activity
}
