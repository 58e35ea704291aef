/*
 * Something that releases what it holds when close is called.
 */
package resources

interface ClosableResource {
    fun close()
}
