package br.com.systech.classes.configuracao;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Abre as conexões com o PostgreSQL. Os dados de acesso vêm do arquivo config.properties do
 * diretório de trabalho; uma propriedade de sistema com a mesma chave tem precedência.
 */
public class ConexaoBanco {

    private static final String ARQUIVO_CONFIGURACAO = "config.properties";
    /**
     * The file is loaded once, on the first lookup, and kept. Later edits to it are not seen.
     */
    private static Properties propriedades;

    /**
     * stringtype=unspecified deixa o banco converter os textos enviados com setString para as
     * colunas inteiras e de data.
     */
    public static Connection conexao() throws ClassNotFoundException, SQLException {
        Class.forName("org.postgresql.Driver");

        String url = "jdbc:postgresql://" + getPropriedade("banco.host", "localhost") + ":"
                + getPropriedade("banco.porta", "5432") + "/"
                + getPropriedade("banco.nome", "orcamento_pedido") + "?stringtype=unspecified";

        return DriverManager.getConnection(url, getPropriedade("banco.usuario", "postgres"), getPropriedade("banco.senha", ""));
    }

    /**
     * synchronized stops two threads from loading the file at once. A missing file means defaults
     * are used; an unreadable one throws IllegalStateException.
     */
    public static synchronized String getPropriedade(String chave, String padrao) {
        if (propriedades == null) {
            propriedades = new Properties();
            Path arquivo = Paths.get(System.getProperty("user.dir"), ARQUIVO_CONFIGURACAO);
            if (Files.exists(arquivo)) {
                try (InputStream entrada = new FileInputStream(arquivo.toFile())) {
                    propriedades.load(entrada);
                } catch (IOException ex) {
                    throw new IllegalStateException("Não foi possível ler " + arquivo, ex);
                }
            }
        }
        return System.getProperty(chave, propriedades.getProperty(chave, padrao));
    }
}
