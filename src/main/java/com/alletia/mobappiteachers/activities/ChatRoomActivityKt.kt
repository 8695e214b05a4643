package com.alletia.mobappiteachers.activities

/**
 * These are the intent extra keys: roomId string, target JSON, and targetId int.
 */
const val KEY_ROOM_ID = "roomId"
const val KEY_TARGET = "target"
const val KEY_TARGET_ID = "targetId"
