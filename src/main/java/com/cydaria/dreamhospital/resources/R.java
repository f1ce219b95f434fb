package com.cydaria.dreamhospital.resources;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_stat_maps_local_hospital=0x7f020090;
    }
}
