/*
 * Key type of ModelManager; enum constants meet it through Enum.name().
 */
package com.dorritor.global.models;

/**
 * Names a model registered in the ModelManager.
 */
public interface ModelIdentifier {
    String name();
}
