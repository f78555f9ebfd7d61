// Parse Server of the app, on PostgreSQL, with the files on disk (fs adapter) and the mails
// written to files by the stand-in in stubs/mail.
const path = require('path');
const config = require('./config');

// Parse Server writes its logs and files relative to the working folder.
process.chdir(config.dataDir);
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const fileMailAdapter = require('../stubs/mail/file-mail-adapter');

async function main() {
  const server = new ParseServer({
    databaseURI: config.databaseURI,
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    serverURL: config.serverURL,
    publicServerURL: config.serverURL,
    appName: 'GRIP',
    filesAdapter: new FSFilesAdapter(),
    emailAdapter: fileMailAdapter({ dir: path.join(config.dataDir, 'mail') }),
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(config.port, () => console.log(`Parse Server on ${config.serverURL}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
