/*
 * Holds a RemoteConfigHelper and a DataStoreHelper but defines no behavior over them.
 */
package de.jaltara.pwa.data

class ConfigDataRepository(
    private val remoteConfigHelper: RemoteConfigHelper,
    private val dataStoreHelper: DataStoreHelper,
) {

}
