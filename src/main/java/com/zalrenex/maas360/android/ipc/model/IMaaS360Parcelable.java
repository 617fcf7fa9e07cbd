/*
 * Gives a model a byte form for passing between app and agent; readFromString must consume fields
 * in the order writeToString produced them.
 */
package com.zalrenex.maas360.android.ipc.model;

import java.io.IOException;

/**
 * A model that travels between the app and the agent as bytes. readFromString reads the fields
 * that writeToString wrote, up to the given IPC library version.
 */
public interface IMaaS360Parcelable {

    byte[] writeToString();

    void readFromString(byte[] data, int version) throws IOException, ClassNotFoundException;
}
