/*
 * Holds one LiveData of a wallpaper and starts its download through the repository, republishing
 * each reported update to observers. When the view model is cleared, it asks the repository to
 * stop downloads.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper3d
import ch.calteria.lawnchair.my.repository.RepositoryProvider

class WallpaperPreviewViewModel : ViewModel() {
  private var wallpaperLiveData: MutableLiveData<Wallpaper> = MutableLiveData()

  fun getDownloadLiveData(): MutableLiveData<Wallpaper> {
    return wallpaperLiveData
  }

  fun addDownload(wallpaper: Wallpaper) {
    // setValue delivers at once and must run on the main thread. Repository callbacks use
    // postValue, which is allowed from any thread. Type 1 is cast to Wallpaper3d for the 3D
    // download.
    wallpaperLiveData.value = wallpaper
    if (wallpaper.type == 1)
      RepositoryProvider.provideRepository().addDownload3d(wallpaper as Wallpaper3d, object : DownloadCallback {
        override fun update(wallpaper: Wallpaper) {
          wallpaperLiveData.postValue(wallpaper)
        }
      })
    else
      RepositoryProvider.provideRepository().addDownloadWallpaper(wallpaper, object : DownloadCallback {
        override fun update(wallpaper: Wallpaper) {
          wallpaperLiveData.postValue(wallpaper)
        }
      })
  }

  override fun onCleared() {
    RepositoryProvider.provideRepository().stopAllDownload()
  }
}
