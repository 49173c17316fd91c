// Part of the Firebase Auth stand-in: the result of a sign-in or of a new account.
package com.google.firebase.auth;

public class AuthResult {
}
