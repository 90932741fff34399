package net.bravevel.app.bean;

/**
 * The logged-in user. UserResult, the login reply's result element, already holds every member
 * of the user, so User is that class under the name the callers use.
 */
@SuppressWarnings("serial")
public class User extends UserResult {
}
