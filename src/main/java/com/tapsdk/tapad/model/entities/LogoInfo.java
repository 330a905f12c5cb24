/*
 * Public-field holder for the ad mark's title and logo status.
 */
package com.tapsdk.tapad.model.entities;

/**
 * The ad mark: a short title and whether the logo image shows (1).
 */
public class LogoInfo {
    public String logoTitle;
    public int logoStatus;
}
