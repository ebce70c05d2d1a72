package com.solralix.x63;

/**
 * One star trip (extra "slm", a StarPoint): the post with its comments, flowers and gifts, as
 * EateryContentActivity shows a post given as "slm".
 */
public class StarTripContentActivity extends EateryContentActivity {
}
