package com.telvozo.pos.forms;

public interface AppUserView {

    AppUser getUser();
}
