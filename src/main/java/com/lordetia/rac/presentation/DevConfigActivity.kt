/*
 * Shows a debug screen with three radio groups for the environment, the main Live source and the
 * alternative Live source. On creation it reads each stored value from racPersistence, blocking
 * until the first emission, and checks the matching button. On accept it maps the checked buttons
 * back to values and passes them to configInitializer. It then starts an asynchronous save of all
 * three values and closes the activity without waiting for that save.
 */
package com.lordetia.rac.presentation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lordetia.rac.R
import com.lordetia.rac.data.ConfigInitializer
import com.lordetia.rac.data.Environment
import com.lordetia.rac.databinding.ActivityDevConfigBinding
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.RemoteConfig
import com.lordetia.rac.utils.parseEnvironmentFromDomain
import com.lordetia.rac.utils.parseLiveFromString
import com.wada811.viewbinding.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Pantalla debug para cambiar la configuración de la app.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class DevConfigActivity :
    Hilt_DevConfigActivity(R.layout.activity_dev_config) {
    /**
     * Hilt fills these fields during super.onCreate, so onCreate must call super before any of
     * them is read.
     */
    @Inject
    lateinit var configInitializer: ConfigInitializer

    @Inject
    lateinit var racPersistence: RacPersistence

    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Binds the layout given to the constructor, so it is usable only once super.onCreate has set
     * the content view.
     */
    private val binding by viewBinding(ActivityDevConfigBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the saved choices before the listener is attached, so the screen opens showing
        // the stored configuration.
        setEnvironmentRadioButtonSelection(binding)
        setLiveRadioButtonSelection(binding)
        setAltLiveRadioButtonSelection(binding)

        binding.accept.setOnClickListener {
            // Selección de entorno
            val environment =
                when (binding.environmentGroup.checkedRadioButtonId) {
                    R.id.cat -> {
                        Environment.Cat
                    }

                    R.id.biz -> {
                        Environment.Biz
                    }

                    else -> {
                        Environment.Cat
                    }
                }
            configInitializer.setEnvironment(environment)

            // Selección de Live (fuente principal)
            val live =
                when (binding.liveGroup.checkedRadioButtonId) {
                    R.id.live -> {
                        Live.Live
                    }

                    R.id.live_uno -> {
                        Live.LiveUno
                    }

                    R.id.live_dos -> {
                        Live.LiveDos
                    }

                    R.id.live_tres -> {
                        Live.LiveTres
                    }

                    R.id.live_cuatro -> {
                        Live.LiveCuatro
                    }

                    R.id.live_firebase -> {
                        // No marker for this option is stored, only the concrete value
                        // remoteConfig.live returns at accept time. When the screen reopens, the
                        // matching concrete button is checked, never live_firebase.
                        remoteConfig.live
                    }

                    else -> {
                        Live.Live
                    }
                }

            // Selección de AltLive (fuente alternativa)
            val altLive =
                when (binding.altLiveGroup.checkedRadioButtonId) {
                    R.id.alt_live -> {
                        Live.Live
                    }

                    R.id.alt_live_cuatro -> {
                        Live.LiveCuatro
                    }

                    R.id.alt_live_firebase -> {
                        remoteConfig.altLive
                    }

                    R.id.alt_live_tres -> {
                        Live.LiveTres
                    }

                    // opciones usadas en la activity cuando el radio group esta vacio
                    else -> {
                        Live.Live
                    }
                }

            // The environment was already applied above; the two Live values are applied only
            // after both groups have been read.
            configInitializer.setLive(live)
            configInitializer.setAltLive(altLive)

            // Guardar todas las configuraciones de manera asíncrona
            MainScope().launch {
                racPersistence.saveEnvironmentChooserOptions(environment, live, altLive)
            }

            finish()
        }
    }

    /**
     * Selecciona el radio button correspondiente a la configuración de Environment actual.
     *
     * @param binding ActivityDevConfigBinding
     */
    private fun setEnvironmentRadioButtonSelection(binding: ActivityDevConfigBinding) {
        val environment =
            parseEnvironmentFromDomain(
                runBlocking {
                    racPersistence.getEnvironmentChooserEnv().first()
                },
            )

        // Any other parsed value leaves the group unchecked, and accepting then falls back to Cat.
        if (environment == Environment.Cat) {
            binding.environmentGroup.check(R.id.cat)
        } else if (environment == Environment.Biz) {
            binding.environmentGroup.check(R.id.biz)
        }
    }

    /**
     * Selecciona el RadioButton correspondiente a la configuración de Live actual.
     */
    private fun setLiveRadioButtonSelection(binding: ActivityDevConfigBinding) {
        val currentLive =
            parseLiveFromString(
                runBlocking {
                    racPersistence.getEnvironmentChooserLive().first()
                },
            )

        // The else branch covers any parsed value outside the five listed ones and shows it as the
        // default Live button.
        when (currentLive) {
            Live.Live -> binding.liveGroup.check(R.id.live)
            Live.LiveUno -> binding.liveGroup.check(R.id.live_uno)
            Live.LiveDos -> binding.liveGroup.check(R.id.live_dos)
            Live.LiveTres -> binding.liveGroup.check(R.id.live_tres)
            Live.LiveCuatro -> binding.liveGroup.check(R.id.live_cuatro)
            else -> binding.liveGroup.check(R.id.live)
        }
    }

    /**
     * Selecciona el RadioButton correspondiente a la configuración de AltLive actual.
     */
    private fun setAltLiveRadioButtonSelection(binding: ActivityDevConfigBinding) {
        val currentAltLive =
            parseLiveFromString(
                runBlocking {
                    racPersistence.getEnvironmentChooserAltLive().first()
                },
            )

        when (currentAltLive) {
            Live.Live -> binding.altLiveGroup.check(R.id.alt_live)
            // The alternative group has no uno or dos buttons, so LiveUno and LiveDos both show as
            // alt_live. Accepting unchanged then saves Live.Live in their place: a stored LiveDos
            // becomes Live.
            Live.LiveUno -> binding.altLiveGroup.check(R.id.alt_live)
            Live.LiveDos -> binding.altLiveGroup.check(R.id.alt_live)
            Live.LiveTres -> binding.altLiveGroup.check(R.id.alt_live_tres)
            Live.LiveCuatro -> binding.altLiveGroup.check(R.id.alt_live_cuatro)
            else -> binding.altLiveGroup.check(R.id.alt_live)
        }
    }
}
