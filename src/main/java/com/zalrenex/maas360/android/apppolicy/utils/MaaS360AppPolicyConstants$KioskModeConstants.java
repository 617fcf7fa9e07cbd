package com.zalrenex.maas360.android.apppolicy.utils;
