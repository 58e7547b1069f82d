// Stand-in for the picture selector library's result callback (MeettingActivity).
package selectorlistener

import java.util.ArrayList

interface ResultCallback<T> {
    fun onResult(result: ArrayList<T>)

    fun onCancel()
}
