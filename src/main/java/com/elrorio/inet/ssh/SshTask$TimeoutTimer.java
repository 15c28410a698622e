package com.elrorio.inet.ssh;
