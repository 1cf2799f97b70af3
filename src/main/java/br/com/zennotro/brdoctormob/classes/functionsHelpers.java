package br.com.zennotro.brdoctormob.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import br.com.zennotro.brdoctormob.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Funções de apoio usadas pelas telas e pelas tarefas de rede.
 */
public class functionsHelpers {

    /**
     * @return o MD5 do texto em hexadecimal minúsculo, com 32 dígitos.
     */
    public static String toMD5(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converte uma data dd/MM/yyyy para a forma yyyy-MM-dd gravada na base de dados.
     */
    public static String DateSQL(String data) {
        String[] partes = data.split("/");
        return partes[2] + "-" + partes[1] + "-" + partes[0];
    }

    /**
     * Avisa que esta versão do app está desatualizada e leva à página do app na loja.
     */
    public static void dialogAtualizar(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(activity, R.style.BrDoctorDialogInfo);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(activity);
        }
        alertDialogBuilder.setTitle("Atualização necessária");
        alertDialogBuilder.setMessage("Esta versão do aplicativo está desatualizada. Atualize-o para continuar usando.");
        alertDialogBuilder.setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        alertDialogBuilder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
}
