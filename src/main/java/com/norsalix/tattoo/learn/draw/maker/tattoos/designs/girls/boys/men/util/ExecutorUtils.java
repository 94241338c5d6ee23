/*
 * Package-private final class with no members.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

final class ExecutorUtils {
}
