/*
 * Receives the sorted app list once a SearchAppTask finishes its background query.
 */
package ch.calteria.lawnchair.my.screen.common

import ch.calteria.lawnchair.my.model.optimizer.App

import java.util.ArrayList

interface SearchAppListener {
    fun onFinishSearchApp(appList: ArrayList<App>)
}
