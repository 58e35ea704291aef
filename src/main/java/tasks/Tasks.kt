/*
 * Mirrors a finished task's success flag and result, with listeners for success, failure and a
 * location-settings outcome.
 */
package tasks

interface TaskResult {
    fun isSuccessful(): Boolean

    fun getResult(): Any?
}

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface FailureListener {
    fun onFailure(error: Exception)
}

interface LocationSettingsListener {
    fun onLocationResult(locationResult: TaskResult)
}
