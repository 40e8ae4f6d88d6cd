package com.lordetia.rac

import timber.log.Timber

/**
 * The Timber tree the app plants.
 */
class AppTree : Timber.DebugTree()
