package tasks

interface TaskResult {
    fun isSuccessful(): Boolean

    fun getResult(): Any?
}

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface PermissionListener {
    fun onFailure(error: Exception)
}

interface LocationSettingsListener {
    fun onLocationResult(locationResult: TaskResult)
}
