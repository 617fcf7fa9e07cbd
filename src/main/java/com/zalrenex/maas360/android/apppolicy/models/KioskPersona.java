package com.zalrenex.maas360.android.apppolicy.models;

/**
 * Persona model of the kiosk launcher; it names no payload to parse.
 */
public class KioskPersona extends BasePersona {
}
