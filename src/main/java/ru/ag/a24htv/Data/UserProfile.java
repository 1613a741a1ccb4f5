/*
 * Declares a UserProfile type that has no members.
 */
package ru.ag.a24htv.Data;

public class UserProfile {
}
