/*
 * Tells Hilt how to build the data layer for the whole app. Requests for AppRepository are served
 * by AppRepositoryImpl, which gets its AppDao from a Room database named focus_forge.db. That
 * database is built once and shared as a singleton.
 */
package com.example.focusforge.di

import android.content.Context
import androidx.room.Room
import com.example.focusforge.data.database.AppDao
import com.example.focusforge.data.database.AppDatabase
import com.example.focusforge.data.repository.AppRepositoryImpl
import com.example.focusforge.domain.repository.AppRepository
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {
    @Binds
    abstract fun bindAppRepository(impl: AppRepositoryImpl): AppRepository

    companion object {
        @Provides
        @Singleton
        fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "focus_forge.db").build()

        /**
         * This binding is not scoped, so each injection asks the singleton database for its DAO.
         */
        @Provides
        fun provideAppDao(database: AppDatabase): AppDao = database.appDao()
    }
}
