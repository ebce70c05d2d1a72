package com.solralix.x63;

/**
 * The "more settings" page that SettingActivity opens over itself: night mode, download history,
 * reminders, skin and cache. It is the settings page of SettingActivitys under the name
 * SettingActivity uses.
 */
public class SettingMoreActivity extends SettingActivitys {
}
