package com.alletia.mobappiteachers.datamanager

/**
 * Base of every request body sent to the servers.
 */
open class BaseRequest
