/*
 * Shows the about screen by inflating its layout; the activity does nothing beyond the base class
 * setup.
 */
package br.com.zennotro.brdoctormob;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tela "Sobre": nome e versão do app.
 */
public class SobreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
    }
}
