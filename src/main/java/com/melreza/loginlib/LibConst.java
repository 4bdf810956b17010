package com.melreza.loginlib;

public interface LibConst {
    String API_HOST = "https://login-api.example/v1/";
}
