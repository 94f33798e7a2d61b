/*
 * Plain holder for a version reading kept as a String.
 */
package com.zalriro.blelibrary.entity;

public class Version {

    public String version;

}
