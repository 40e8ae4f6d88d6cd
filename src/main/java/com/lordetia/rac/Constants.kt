/*
 * Holds the notice identifier that the Didomi consent SDK is initialized with.
 */
package com.lordetia.rac

const val DidomiNoticeID = "YOUR_DIDOMI_NOTICE_ID"
