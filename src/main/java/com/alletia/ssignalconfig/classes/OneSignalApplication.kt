package com.alletia.ssignalconfig.classes

import android.app.Application

/**
 * Base application of the apps that receive push notifications through OneSignalAlletiaConfig.
 */
open class OneSignalApplication : Application()
