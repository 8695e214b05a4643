/*
 * Wraps a school API and a chat API as calls that run inside `background` and report a (success,
 * message) pair to a callback through `defaultReaction`. Each call runs its Retrofit request
 * synchronously, takes the success body or else parses the error body with Gson into the same
 * response type, stamps the HTTP code and message onto it, and fires at most one matching
 * reaction. Both services are built lazily and share one OkHttpClient. `login` stores the user and
 * token in TeachersPreferences and `courses` rewrites the Room tables; the broadcast calls read
 * that stored user and those parental units, so they need both to have run first.
 */
package com.alletia.mobappiteachers.datamanager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.model.ParentalUnit
import com.alletia.mobappiteachers.datamanager.model.Student
import com.alletia.mobappiteachers.datamanager.model.getChatBroadcastTargets
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.mobappiteachers.room.TeachersDatabase
import com.alletia.schat.helpers.NonLossyAscii
import com.alletia.skotlinextensions.background
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.BaseResponse
import com.alletia.tools.safeIsOk
import com.alletia.tools.safeMessage
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Resolved on first use, so the application instance must exist by then. It is used both when a
 * response carries no usable message and when a broadcast finds no stored user.
 */
private val defaultError by lazy { TeachersApplication.app.getString(R.string.ws_error_message_default) }

/**
 * The base URL comes from a system property and falls back to a built-in default when the property
 * is unset. Retrofit needs it to end with a slash so that relative endpoint paths resolve under
 * it.
 */
private val service by lazy {
    Retrofit.Builder()
        .baseUrl(System.getProperty("teachers.schoolApiUrl", "https://schools.api.example/api/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient)
        .build()
        .create(TeachersService::class.java)
}

/**
 * Lives on a separate host from `service`, and only the two broadcast functions use it.
 */
private val chatService by lazy {
    Retrofit.Builder()
        .baseUrl(System.getProperty("teachers.chatApiUrl", "https://dev.api.chat.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient)
        .build()
        .create(ChatService::class.java)
}

/**
 * Both Retrofit instances use this one client. Because every property here is lazy, it is first
 * built when either service is, whatever the order of declaration.
 */
private val httpClient by lazy {
    OkHttpClient.Builder()
        .apply {
            // Each phase may stall for up to 60 seconds before `execute()` throws, which ends in
            // the outer catch as a null response.
            readTimeout(60, TimeUnit.SECONDS)
            connectTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }
        .build()
}

// Reports the outcome on the main thread, falling back to the default error message.
fun BaseResponse?.defaultReaction(onReady: (Boolean, String) -> Unit) {
    // The receiver is null when the request or its parsing failed. Both helpers accept that
    // nullable receiver, so `onReady` is still invoked on that path.
    main { onReady(this.safeIsOk, this.safeMessage(defaultError)) }
}

/**
 * Authenticates, keeps the session locally on success, and then reports the outcome to `onReady`.
 */
fun login(mail: String, password: String, onReady: (Boolean, String) -> Unit) =
    background {
        // Two nested tries: the outer one catches failures of the request itself (timeouts, no
        // connection), the inner one catches failures while reading bodies or running reactions.
        // Both yield null.
        val response = try {
            // `execute()` blocks the calling thread, which is why the whole body runs inside
            // `background`.
            val httpResponse = service.login(LoginRequest(mail, password)).execute()
            try {
                // `body()` is only non-null for a successful response that parsed. The code and
                // message are copied onto it so that the reaction lookup below can match on them.
                val baseResponse = httpResponse.body()?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                } ?: run {
                    // No successful body: parse the error body instead
                    Gson().fromJson<UserResponse>(
                        httpResponse.errorBody()?.string() ?: "{}",
                        object : TypeToken<UserResponse>() {}.type
                    )?.also {
                        // If the error body is missing, "{}" still parses to an object with
                        // default fields, so a code and message get stamped instead of ending with
                        // null. The error body stream can be read only once.
                        it.httpCode = httpResponse.code()
                        it.httpMessage = httpResponse.message()
                    }
                }
                // A code reaction wins over a message reaction, and messages are compared ignoring
                // case. Example: an HTTP 401 with a registered 401 reaction fires that one even if
                // a message reaction would also match. The value of this block is discarded.
                baseResponse?.let { reaction ->
                    val codeReaction =
                        reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                    val messageReaction =
                        reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                    if (codeReaction != null) {
                        codeReaction.react(reaction.httpCode)
                    } else if (messageReaction != null) {
                        messageReaction.react(reaction.message)
                    } else {
                        null
                    }
                }
                // The response is returned unchanged whether or not a reaction ran.
                baseResponse
            } catch (e: Exception) {
                // A null here flows into `defaultReaction` the same way a network failure does.
                elog(e, "BaseResponse")
                null
            }
        } catch (e: Exception) {
            elog(e, this::class.java.simpleName ?: "Unknown")
            null
        }

        // Preferences are written only on success with a user present, so a failed login leaves
        // whatever was stored earlier.
        if (response.safeIsOk && response?.user != null) {
            TeachersPreferences.user = response.user
            TeachersPreferences.token = response.user.token
        }

        // Runs after the preferences are written, so the callback already sees the stored user and
        // token.
        response.defaultReaction(onReady)
    }

/**
 * Downloads the teacher's courses and, on success, replaces the local course, student and
 * parental-unit tables before reporting.
 */
fun courses(onReady: (Boolean, String) -> Unit) =
    background {
        val response = try {
            val httpResponse = service.courses().execute()
            try {
                val baseResponse = httpResponse.body()?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                } ?: run {
                    // The error body is parsed into a CoursesResponse so that the same fields and
                    // reactions apply as on success.
                    Gson().fromJson<CoursesResponse>(
                        httpResponse.errorBody()?.string() ?: "{}",
                        object : TypeToken<CoursesResponse>() {}.type
                    )?.also {
                        it.httpCode = httpResponse.code()
                        it.httpMessage = httpResponse.message()
                    }
                }
                baseResponse?.let { reaction ->
                    val codeReaction =
                        reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                    val messageReaction =
                        reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                    if (codeReaction != null) {
                        codeReaction.react(reaction.httpCode)
                    } else if (messageReaction != null) {
                        messageReaction.react(reaction.message)
                    } else {
                        null
                    }
                }
                baseResponse
            } catch (e: Exception) {
                elog(e, "BaseResponse")
                null
            }
        } catch (e: Exception) {
            elog(e, this::class.java.simpleName ?: "Unknown")
            null
        }

        // The nested course data is flattened into two lists. Example: 2 courses with 3 students
        // each, and 2 parental units per student, give 6 students and 12 parental units. A student
        // listed in two courses is added twice.
        if (response.safeIsOk && response?.arrayCourses != null) {
            val courses = response.courses
            val students = mutableListOf<Student>()
            val parentalUnits = mutableListOf<ParentalUnit>()

            response.arrayCourses.forEach { course ->
                course.students.forEach {
                    students.add(it.student)
                    parentalUnits.addAll(it.parentalUnits)
                }
            }

            // Three separate replacements in this order. They run outside the try blocks, so an
            // exception here leaves the earlier tables already replaced and never reaches
            // `defaultReaction`.
            TeachersDatabase.db.courseDao().replaceAllWith(courses)
            TeachersDatabase.db.studentDao().replaceAllWith(students)
            TeachersDatabase.db.parentalUnitDao().replaceAllWith(parentalUnits)
        }

        // Reported only after the database writes have finished, so the callback can read the new
        // data.
        response.defaultReaction(onReady)
    }

/**
 * Sends the old and new passwords and reports the outcome. No local state changes, even on
 * success.
 */
fun changePassword(
    oldPassword: String,
    newPassword: String,
    onReady: (Boolean, String) -> Unit
) = background {
    val response = try {
        val httpResponse = service.updatePassword(
            ChangePasswordRequest(
                oldPassword,
                newPassword
            )
        ).execute()
        try {
            val baseResponse = httpResponse.body()?.also {
                it.httpCode = httpResponse.code()
                it.httpMessage = httpResponse.message()
            } ?: run {
                // Plain BaseResponse is enough here because only the status and the message are
                // used.
                Gson().fromJson<BaseResponse>(
                    httpResponse.errorBody()?.string() ?: "{}",
                    object : TypeToken<BaseResponse>() {}.type
                )?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                }
            }
            baseResponse?.let { reaction ->
                val codeReaction = reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                val messageReaction =
                    reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                if (codeReaction != null) {
                    codeReaction.react(reaction.httpCode)
                } else if (messageReaction != null) {
                    messageReaction.react(reaction.message)
                } else {
                    null
                }
            }
            baseResponse
        } catch (e: Exception) {
            elog(e, "BaseResponse")
            null
        }
    } catch (e: Exception) {
        elog(e, this::class.java.simpleName ?: "Unknown")
        null
    }

    response.defaultReaction(onReady)
}

/**
 * Requests a password recovery for the address given and reports the server's verdict. Nothing is
 * stored locally.
 */
fun passwordRecovery(
    mail: String,
    onReady: (Boolean, String) -> Unit
) = background {
    val response = try {
        val httpResponse = service.passwordRecovery(
            PasswordRecoveryRequest(
                mail
            )
        ).execute()
        try {
            val baseResponse = httpResponse.body()?.also {
                it.httpCode = httpResponse.code()
                it.httpMessage = httpResponse.message()
            } ?: run {
                Gson().fromJson<BaseResponse>(
                    httpResponse.errorBody()?.string() ?: "{}",
                    object : TypeToken<BaseResponse>() {}.type
                )?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                }
            }
            baseResponse?.let { reaction ->
                val codeReaction = reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                val messageReaction =
                    reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                if (codeReaction != null) {
                    codeReaction.react(reaction.httpCode)
                } else if (messageReaction != null) {
                    messageReaction.react(reaction.message)
                } else {
                    null
                }
            }
            baseResponse
        } catch (e: Exception) {
            elog(e, "BaseResponse")
            null
        }
    } catch (e: Exception) {
        elog(e, this::class.java.simpleName ?: "Unknown")
        null
    }

    response.defaultReaction(onReady)
}

/**
 * Fires the logout request and ignores both its response and any exception. `onReady` takes no
 * result and is called whether or not the request went through.
 */
fun logout(onReady: () -> Unit) = background {
    try {
        // The stored user and token are not touched here.
        service.logout().execute()
    } catch (e: Exception) {
        elog(e, this::class.java.simpleName ?: "Unknown")
    }
    main { onReady() }
}

/**
 * Sends the given user id to the badge endpoint and reports the outcome. Same request, parse and
 * reaction path as `changePassword`.
 */
fun cleanBadge(userId: Int, onReady: (Boolean, String) -> Unit) = background {
    val response = try {
        val httpResponse = service.cleanBadge(CleanBadgeRequest(userId)).execute()
        try {
            val baseResponse = httpResponse.body()?.also {
                it.httpCode = httpResponse.code()
                it.httpMessage = httpResponse.message()
            } ?: run {
                Gson().fromJson<BaseResponse>(
                    httpResponse.errorBody()?.string() ?: "{}",
                    object : TypeToken<BaseResponse>() {}.type
                )?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                }
            }
            baseResponse?.let { reaction ->
                val codeReaction = reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                val messageReaction =
                    reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                if (codeReaction != null) {
                    codeReaction.react(reaction.httpCode)
                } else if (messageReaction != null) {
                    messageReaction.react(reaction.message)
                } else {
                    null
                }
            }
            baseResponse
        } catch (e: Exception) {
            elog(e, "BaseResponse")
            null
        }
    } catch (e: Exception) {
        elog(e, this::class.java.simpleName ?: "Unknown")
        null
    }

    response.defaultReaction(onReady)
}

/**
 * Sends one chat message to the parental units of every student in a course, using the stored user
 * as sender.
 */
fun broadcastToCourse(
    courseId: Int,
    message: String,
    onReady: (Boolean, String) -> Unit
) = background {
    val user = TeachersPreferences.user
    // Without a stored user, the call fails at once with the default message and sends no request.
    if (user == null) {
        main { onReady(false, defaultError) }
        return@background
    }
    // Targets are built from the parental units stored locally for the course, which `courses`
    // fills, together with the sender's id.
    val targets = getChatBroadcastTargets(
        TeachersDatabase.getParentalUnitsFromCourse(courseId),
        user.id
    )

    val response = try {
        // The sender name is "name surname" trimmed, so an empty surname gives just "Ana" rather
        // than "Ana ". The message text goes through NonLossyAscii before it is sent.
        val httpResponse = chatService.chatBroadcast(
            ChatBroadcastRequest(
                "${user.name} ${user.surname}".trim(),
                NonLossyAscii.encodeToNonLossyAscii(message),
                targets
            )
        ).execute()
        try {
            val baseResponse = httpResponse.body()?.also {
                it.httpCode = httpResponse.code()
                it.httpMessage = httpResponse.message()
            } ?: run {
                // The chat host's error body is parsed into the same BaseResponse shape as the
                // school API's.
                Gson().fromJson<BaseResponse>(
                    httpResponse.errorBody()?.string() ?: "{}",
                    object : TypeToken<BaseResponse>() {}.type
                )?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                }
            }
            baseResponse?.let { reaction ->
                val codeReaction = reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                val messageReaction =
                    reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                if (codeReaction != null) {
                    codeReaction.react(reaction.httpCode)
                } else if (messageReaction != null) {
                    messageReaction.react(reaction.message)
                } else {
                    null
                }
            }
            baseResponse
        } catch (e: Exception) {
            elog(e, "BaseResponse")
            null
        }
    } catch (e: Exception) {
        elog(e, this::class.java.simpleName ?: "Unknown")
        null
    }

    // The callback gets the chat server's verdict; nothing is stored locally.
    response.defaultReaction(onReady)
}

/**
 * Same flow as `broadcastToCourse`, but the recipients are the parental units of a single student.
 */
fun broadcastToFamily(
    studentId: Int,
    message: String,
    onReady: (Boolean, String) -> Unit
) = background {
    val user = TeachersPreferences.user
    // The same stored-user requirement applies: without one, it fails at once with the default
    // message.
    if (user == null) {
        main { onReady(false, defaultError) }
        return@background
    }
    // The recipients are looked up by student id in the local database, so an unknown student id
    // yields whatever target list `getChatBroadcastTargets` builds from no parental units.
    val targets = getChatBroadcastTargets(
        TeachersDatabase.getParentalUnitsFromStudentId(studentId),
        user.id
    )

    val response = try {
        // The sender name and message encoding are the same as in `broadcastToCourse`.
        val httpResponse = chatService.chatBroadcast(
            ChatBroadcastRequest(
                "${user.name} ${user.surname}".trim(),
                NonLossyAscii.encodeToNonLossyAscii(message),
                targets
            )
        ).execute()
        try {
            val baseResponse = httpResponse.body()?.also {
                it.httpCode = httpResponse.code()
                it.httpMessage = httpResponse.message()
            } ?: run {
                Gson().fromJson<BaseResponse>(
                    httpResponse.errorBody()?.string() ?: "{}",
                    object : TypeToken<BaseResponse>() {}.type
                )?.also {
                    it.httpCode = httpResponse.code()
                    it.httpMessage = httpResponse.message()
                }
            }
            baseResponse?.let { reaction ->
                val codeReaction = reaction.httpCodeReactions.find { it.code == reaction.httpCode }
                val messageReaction =
                    reaction.messageReactions.find { it.message.equals(reaction.message, true) }
                if (codeReaction != null) {
                    codeReaction.react(reaction.httpCode)
                } else if (messageReaction != null) {
                    messageReaction.react(reaction.message)
                } else {
                    null
                }
            }
            baseResponse
        } catch (e: Exception) {
            elog(e, "BaseResponse")
            null
        }
    } catch (e: Exception) {
        elog(e, this::class.java.simpleName ?: "Unknown")
        null
    }

    // `onReady` gets the result on every path that reaches here, with null responses reported
    // using the default error message.
    response.defaultReaction(onReady)
}
