/*
 * Stand-in for the Appboy SDK, which no registry here serves: only the type that the managed-runtime peers use.
 */
package com.appboy.models;

public interface IInAppMessage {
}
