/*
 * Models a result that holds either a Left value or a Right value. map transforms only a Right.
 * Failure lists the kinds of error a Left can carry.
 */
package com.inqbarna.rac.core.functional

sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}

/**
 * Maps a Right; a Left passes through unchanged.
 */
fun <L, R, T> Either<L, R>.map(fn: (R) -> T): Either<L, T> = when (this) {
    is Either.Left -> this
    is Either.Right -> Either.Right(fn(value))
}

/**
 * Each failure kind carries an optional message, which may be null.
 */
sealed class Failure {
    data class ServerError(val message: String?) : Failure()
    data class NetworkError(val message: String?) : Failure()
    data class ParseError(val message: String?) : Failure()
}
