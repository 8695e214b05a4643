package com.alletia.mobappiteachers.helpers

private const val KEY_SDID = "sdid"
private const val KEY_DATE = "lastUpdate"
