package com.solralix.x63;

/**
 * The fragment host of the main app (pid 133 screens such as MainHomepageFragment); the same
 * screen as StubActivity, with the same extras "fragmentclass" and "bundle".
 */
public class MainStubActivity extends StubActivity {
}
