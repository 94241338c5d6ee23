/*
 * Empty interface with no methods.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

public interface Callback {
}
