/*
 * Empty interface; it declares no methods.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.binderproxy;

public interface RemoteListener {
}
