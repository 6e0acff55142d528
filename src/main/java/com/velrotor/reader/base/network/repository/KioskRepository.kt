package com.velrotor.reader.base.network.repository

/** Where the kiosk's issues come from. */
interface KioskRepository
