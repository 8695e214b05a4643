/*
 * Points the school API at a local MockWebServer through the teachers.schoolApiUrl system property
 * before each test. It then feeds login one scripted response at a time. The local login helper
 * turns the callback into a blocking call that returns the ok flag and the message.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/**
 * The answers the school API may give that the stand-in server never does.
 */
class DatamanagerErrorTest : AppTest() {

    private val server = MockWebServer()

    @Before
    fun pointAtMockServer() {
        System.setProperty("teachers.schoolApiUrl", server.url("/api/").toString())
    }

    private fun login(): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        login("a@b.c", "p") { ok, message -> result = ok to message }
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun errorBodiesEmptyBodiesAndNoServer() {
        val default = TeachersApplication.app.getString(R.string.ws_error_message_default)
        // A message field in an error body is shown as is. An error without one, or with no body
        // at all, falls back to the default text.
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"message":"Locked out"}"""))
        assertEquals(false to "Locked out", login())
        server.enqueue(MockResponse().setResponseCode(500).setBody("{}"))
        assertEquals(false to default, login())
        server.enqueue(MockResponse().setResponseCode(502))
        assertEquals(false to default, login())
        server.enqueue(MockResponse().setBody("{}"))
        // A 200 with an empty object counts as success with the default message, but stores no
        // user.
        assertEquals(true to default, login())
        assertNull(TeachersPreferences.user)
        // Once the server is shut down, the connection fails and login reports false with the
        // default text.
        server.shutdown()
        assertEquals(false to default, login())
    }
}
