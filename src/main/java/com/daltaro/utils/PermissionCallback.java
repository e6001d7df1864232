package com.daltaro.utils;

/**
 * Told when the permissions a screen waits for are settled.
 */
public interface PermissionCallback
{
    void onPermissionsReady();
}
