package com.lordetia.rac.data

/**
 * The API host ends with the domain.
 */
enum class Environment(val domain: String) { Cat("cat"), Biz("biz") }
