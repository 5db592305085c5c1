/*
 * Looks up one company by code in EMPRESA, opening and closing a connection on each call. A
 * failure is logged and shown in an ErrorController window, and then null is returned, the same
 * result as a code with no match.
 */
package br.com.systech.classes.dao;

import br.com.systech.classes.beans.Empresa;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EmpresaDAO {

    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Retorna null quando nenhuma empresa tem o código.
     */
    public Empresa get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement("SELECT * FROM EMPRESA WHERE CODIGO = ?");
            // The code is bound as text, and the connection's stringtype=unspecified setting lets
            // the database convert it for the CODIGO column.
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            // Only the first row is mapped into the returned Empresa.
            if (rs.next()) {
                Empresa empresa = new Empresa();
                empresa.setCodigo(rs.getInt("CODIGO"));
                empresa.setRazao_social(rs.getString("RAZAO_SOCIAL"));
                empresa.setNome_fantasia(rs.getString("NOME_FANTASIA"));
                empresa.setCnpj(rs.getString("CNPJ"));
                return empresa;
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            // The finally block runs even after the return inside the if, so the connection and
            // statement are closed whether a row was found, not found or failed.
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached when no row matches or after the error window has been shown.
        return null;
    }
}
