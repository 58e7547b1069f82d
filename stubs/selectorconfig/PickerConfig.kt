// Stand-in for the picture selector library's options (MeettingActivity): how many items may be
// picked, and the executor that turns the picked items into files (a new thread unless given).
package selectorconfig

import java.util.concurrent.Executor
import kotlin.concurrent.thread

class PickerConfig private constructor() {

    companion object {
        fun create(): PickerConfig = PickerConfig()
    }

    var maxSelectNum = 1
    var executor: Executor = Executor { thread { it.run() } }
}
