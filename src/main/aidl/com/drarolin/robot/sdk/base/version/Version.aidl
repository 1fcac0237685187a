package com.drarolin.robot.sdk.base.version;

parcelable Version;
