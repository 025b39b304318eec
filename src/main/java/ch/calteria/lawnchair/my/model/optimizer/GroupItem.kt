/*
 * A named group of ChildItem rows and the size shown for it.
 */
package ch.calteria.lawnchair.my.model.optimizer

class GroupItem(val name: String, var fileSize: Long, var childItemList: List<ChildItem>?)
