/*
 * Holds the one KeyStorage and the one Repository; @JvmStatic lets Java call them as statics.
 */
package ch.calteria.lawnchair.my.repository

object RepositoryProvider {

    private val keyStorage = KeyStorage()
    private val repository = Repository()

    @JvmStatic
    fun provideKeyStorage() = keyStorage

    @JvmStatic
    fun provideRepository() = repository
}
