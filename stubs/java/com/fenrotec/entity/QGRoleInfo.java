/*
 * Stand-in for the channel SDK's role entity (the channel SDK is absent here); nothing of it is
 * used beyond its type.
 */
package com.fenrotec.entity;

public class QGRoleInfo {
}
