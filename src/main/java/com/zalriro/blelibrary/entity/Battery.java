/*
 * Plain holder for a battery reading in one public int field.
 */
package com.zalriro.blelibrary.entity;

public class Battery {

    public int battery;
}
