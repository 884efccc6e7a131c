package com.dorlaren.merchant.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [OrderEntity::class], version = 1, exportSchema = false)
abstract class MerchantDatabase : RoomDatabase() {
    abstract fun orderDao(): OrderDao

    companion object {
        @Volatile
        private var INSTANCE: MerchantDatabase? = null

        fun getInstance(context: Context): MerchantDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the database from holding an Activity. Raising the
                // version without a migration drops and recreates the table, losing every cached
                // order.
                // Checked again inside the lock, so a second caller that waited gets the same instance.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MerchantDatabase::class.java,
                    "merchant_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
