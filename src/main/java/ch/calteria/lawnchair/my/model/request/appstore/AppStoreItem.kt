/*
 * One store entry: numeric id, plus logo, title and description strings.
 */
package ch.calteria.lawnchair.my.model.request.appstore

class AppStoreItem(val id: Int, val logo: String, val title: String, val description: String)
