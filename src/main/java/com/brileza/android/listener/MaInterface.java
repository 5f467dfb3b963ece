/*
 * Joins the permission and activity-result callbacks so that a plugin can receive both through one
 * type.
 */
package com.brileza.android.listener;

public interface MaInterface extends PermissionInterface, ActivityResultBackInterface{
}
