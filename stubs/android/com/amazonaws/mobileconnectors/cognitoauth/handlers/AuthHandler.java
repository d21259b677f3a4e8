package com.amazonaws.mobileconnectors.cognitoauth.handlers;

/**
 * Stand-in for the Cognito Auth SDK's callback type (aws-android-sdk-cognitoauth, an optional
 * dependency of mobile-client that Maven Central does not serve): AWSMobileClient names it for its
 * hosted sign-in UI, which this app does not use. ART loads AWSMobileClient without it; the JVM's
 * verifier needs the type to exist.
 */
public interface AuthHandler {
}
