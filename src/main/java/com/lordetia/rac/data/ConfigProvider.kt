/*
 * Exposes the environment and the two live choices as read-only config. The singleton behind it
 * loads these values from persistence when it is built, and callers can replace them in memory.
 */
package com.lordetia.rac.data

import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.utils.parseEnvironmentFromDomain
import com.lordetia.rac.utils.parseLiveFromString
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

interface ConfigProvider {
    val environment: Environment
    val live: Live
    val altLive: Live
}

/**
 * Starts from the options stored by the environment chooser, so a choice holds at the next start.
 */
@Singleton
class ConfigInitializer @Inject constructor(persistence: RacPersistence) : ConfigProvider {
    /**
     * runBlocking waits on the building thread for the first stored value. That value is null when
     * the chooser has never saved one.
     */
    override var environment = parseEnvironmentFromDomain(runBlocking { persistence.getEnvironmentChooserEnv().first() })
        private set
    override var live = parseLiveFromString(runBlocking { persistence.getEnvironmentChooserLive().first() })
        private set
    override var altLive = parseLiveFromString(runBlocking { persistence.getEnvironmentChooserAltLive().first() })
        private set

    /**
     * These setters change only this instance; nothing is written back to persistence.
     */
    fun setEnvironment(environment: Environment) {
        this.environment = environment
    }

    fun setLive(live: Live) {
        this.live = live
    }

    fun setAltLive(altLive: Live) {
        this.altLive = altLive
    }
}
