/*
 * Reads one setting value by key from AJUSTE, opening a new connection through ConexaoBanco on
 * each call. Errors do not propagate: they are logged and shown in an ErrorController window, and
 * the method then returns the empty string.
 */
package br.com.systech.classes.dao;

import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Ajustes do sistema, guardados como chave e valor na tabela AJUSTE.
 */
public class AjusteDAO {

    /**
     * These fields are reassigned on every call and closed in the finally block, so between calls
     * they point only at closed objects.
     */
    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Retorna "" para uma chave sem valor.
     */
    public String getStringValue(String chave) {
        try {
            conexao = ConexaoBanco.conexao();
            // The key is bound as a parameter rather than concatenated into the SQL.
            statment = conexao.prepareStatement("SELECT VALOR FROM AJUSTE WHERE CHAVE = ?");
            statment.setString(1, chave);
            ResultSet rs = statment.executeQuery();
            // Only the first matching row is read; when no row matches, control falls through to
            // the empty-string return.
            if (rs.next()) {
                return rs.getString("VALOR");
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            // The finally block also runs after the return inside the if, so the connection and
            // statement are closed on every path.
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached when no row matches or after an error window has been shown.
        return "";
    }
}
