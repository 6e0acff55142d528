package dk.velrotor.news_modules

/**
 * The item planned behind the "More" entry of the bottom bar, counted past that entry.
 */
object TabbarPlanner {
    private var plannedItem: Int? = null

    fun plannedItem(): Int? = plannedItem

    fun setPlannedItem(item: Int?) {
        plannedItem = item
    }

    fun advancePlannedItem(steps: Int) {
        plannedItem = (plannedItem ?: 0) + steps
    }
}
